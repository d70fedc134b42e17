// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

/** A user's account fields, as sent to sign-up and profile updates and returned by profile fetches. */
public class AylaUser {

    private String email;
    private String password;
    private String firstname;
    private String lastname;
    private String street;
    private String city;
    private String zip;
    private String state;
    private String country;
    private String phoneCountryCode;
    private String phone;
    private String company;

    public AylaUser() {
    }

    /** A copy without the password. */
    AylaUser profileCopy() {
        AylaUser u = new AylaUser();
        u.email = email;
        u.mergeProfile(this);
        return u;
    }

    /** Takes over every profile field of the other user that is neither null nor empty. */
    void mergeProfile(AylaUser o) {
        firstname = pick(o.firstname, firstname);
        lastname = pick(o.lastname, lastname);
        street = pick(o.street, street);
        city = pick(o.city, city);
        zip = pick(o.zip, zip);
        state = pick(o.state, state);
        country = pick(o.country, country);
        phoneCountryCode = pick(o.phoneCountryCode, phoneCountryCode);
        phone = pick(o.phone, phone);
        company = pick(o.company, company);
    }

    private static String pick(String given, String stored) {
        return given == null || given.isEmpty() ? stored : given;
    }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }
    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getPhoneCountryCode() { return phoneCountryCode; }
    public void setPhoneCountryCode(String phoneCountryCode) { this.phoneCountryCode = phoneCountryCode; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }

    @Override
    public String toString() {
        return "AylaUser{email:" + email + ", firstname:" + firstname + ", lastname:" + lastname + "}";
    }
}
