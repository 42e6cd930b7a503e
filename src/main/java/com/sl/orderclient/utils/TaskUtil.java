package com.sl.orderclient.utils;

import com.sl.orderclient.models.Task;

public class TaskUtil {

    // a másodlagos cím összes adatát (koordináták, kerület, város, házszám, cím) törli
    public static void resetAltAddress(Task task) {
        // task must not be null. The primary address fields are left unchanged.
        task.setAltLongitude(null);
        task.setAltLatitude(null);
        task.setAltDistrict(null);
        task.setAltCity(null);
        task.setAltAddressNumber(null);
        task.setAltAddress(null);
    }


}
