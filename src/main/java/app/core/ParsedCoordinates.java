/*
 * Immutable value holding a parsed latitude and longitude, whether parsing succeeded, and an error
 * message, with value-based equality, hashing and a readable string form.
 */
package app.core;

import app.common.ToastHelper;

import app.common.StringFormat;

public final class ParsedCoordinates {
    public final double latitude;
    public final double longitude;
    public final boolean isValid;
    public final String errorMessage;

    public ParsedCoordinates(double latitude, double longitude, boolean isValid, String errorMessage) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.isValid = isValid;
        this.errorMessage = errorMessage;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParsedCoordinates)) {
            return false;
        }
        ParsedCoordinates other = (ParsedCoordinates) o;
        // Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, unlike ==.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0
                && isValid == other.isValid && errorMessage.equals(other.errorMessage);
    }

    @Override
    public final int hashCode() {
        // Starts from latitude's hash times 31, folds in longitude and isValid through the helpers
        // with multiplier 31, then adds errorMessage's hash. Every field that equals compares
        // feeds into the result.
        int result = Double.hashCode(latitude) * 31;
        int hash = ToastHelper.hashBoolean(ToastHelper.hashDouble(longitude, result, 31), 31, isValid);
        return errorMessage.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return StringFormat.concat(new StringBuilder("ParsedCoordinates(latitude=").append(latitude).append(", longitude=").append(longitude)
                .append(", isValid=").append(isValid).append(", errorMessage="), errorMessage, ")");
    }
}
