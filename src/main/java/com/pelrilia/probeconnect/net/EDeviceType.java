package com.pelrilia.probeconnect.net;

/**
 * 探头设备类型: two ultrasound probes and the TOCO probe. getName gives the name that reaches JS.
 */
public enum EDeviceType {
    US_1("US1"),
    US_2("US2"),
    TOCO("TOCO"),
    Unknow("Unknow");

    private final String name;

    EDeviceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The type whose getName is the given name, or null. */
    public static EDeviceType fromName(String name) {
        for (EDeviceType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
