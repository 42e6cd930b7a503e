/*
 * Errors for uploading a customer photo: file too large, or no file.
 */
package com.sl.taxi.enums;

public enum UploadCustomerPhotoErrorConstants {
    MAX_FILE_SIZE,
    NO_FILE
}
