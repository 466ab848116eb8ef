/*
 * Mutable holder for one pre-call record: number, subject, location as latitude and longitude
 * strings, address title, subtitle, picture URL, a primary flag, a public key and a timestamp.
 * Fields are public and also have plain getters and setters, so callers can use either. Setters
 * store the value as given, with no validation.
 */
package app.common;

import java.security.PublicKey;

public class PreCallData {
    public int primary;
    public String addressTitle;
    public String pictureUrl;
    /**
     * Coordinates are kept as text, so no numeric range is checked.
     */
    public String latitude;
    public String longitude;
    public String number;
    public String subtitle;
    /**
     * Holds the key object itself, not an encoded form.
     */
    public PublicKey publicKey;
    public long timestamp;
    public String subject;

    public int getPrimary() {
        return primary;
    }

    public String getAddressTitle() {
        return addressTitle;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNumber() {
        return number;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSubject() {
        return subject;
    }

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
