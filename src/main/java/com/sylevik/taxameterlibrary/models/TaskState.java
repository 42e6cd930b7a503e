/*
 * Lists the task states; TaxameterParams stores one of them as a starting point for counting.
 */
package com.sylevik.taxameterlibrary.models;

public enum TaskState {
    revoked, found, departured, arrived, pickedup, gotout, rated, searching, pending
}
