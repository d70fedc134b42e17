package com.welvibex.wiser.ui.weather

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The current-weather call, relative to CommonFunc.baseUrl. The place is given either by lat/lon,
 * by zip as "zip,country code", or by a city name in q; the other place parameters stay empty.
 */
interface WeatherService {
    /**
     * Every parameter is sent, even an empty one, because Retrofit leaves out only null query
     * values.
     */
    @GET("weather")
    fun getCurrentWeatherData(
        @Query("lat") lat: String,
        @Query("lon") lon: String,
        @Query("appid") appId: String,
        @Query("units") units: String,
        @Query("zip") zip: String,
        @Query("q") q: String
    ): Call<WeatherResponse?>
}
