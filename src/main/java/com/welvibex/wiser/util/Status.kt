package com.welvibex.wiser.util

/**
 * Shared state of an asynchronous result.
 */
enum class Status {
    SUCCESS,    //on success
    ERROR,  //on error
    LOADING //on loading or waiting
}
