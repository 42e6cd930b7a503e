/*
 * Dispatch events for a taxi task, from the offer's outcome through device delivery to the ride
 * itself. Each has a fixed integer code from 1 to 9.
 */
package com.sl.taxi.enums;

public enum TaskDispatchEventType {
    OK(1),
    REJECTED(2),
    TIMEOUT(3),
    SENT_TO_DEVICE(4),
    DELIVERED_TO_DEVICE(5),
    DEPARTURED(6),
    ARRIVED(7),
    PICKEDUP(8),
    GOTOUT(9);

    private final int value;

    private TaskDispatchEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search by code; for example, 5 gives DELIVERED_TO_DEVICE, while 0 or anything above 9
     * throws IllegalArgumentException.
     */
    public static TaskDispatchEventType getElementByValue(int value) {
        for(TaskDispatchEventType element : TaskDispatchEventType.values()) {
            if(element.getValue() == value) {
                return element;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any TaskDispatchEventType!");
    }

}
