package com.dravitro.mobile.enums;

/**
 * Levels of detail for logging.
 */
public enum LogLevel {
    NONE(0), // No logging
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4),
    ALL(5); // see everything
    
    /**
     * Numeric levels rise with detail, from NONE at 0 to ALL at 5.
     */
    private final int level;
    
    private LogLevel(int level) {
        this.level = level;
    }
    
    public final int getLevel() {
        return this.level;
    }
}
