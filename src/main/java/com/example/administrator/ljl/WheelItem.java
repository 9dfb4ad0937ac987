package com.example.administrator.ljl;

import java.io.Serializable;

/**
 * Wheel Item가 가져야 하는 조건
 */
public interface WheelItem extends Serializable{

    /**
     * Text used for the item. Items are Serializable, so they fit in a Bundle.
     */
    String getName();
}
