// Replacement for the gesture-lock library (com.leo.gesturelibray), written from the app's callers:
// what CustomLockView does with a drawn pattern.
package com.leo.gesturelibray.enums;

public enum LockMode {
    SETTING_PASSWORD, VERIFY_PASSWORD, EDIT_PASSWORD, CLEAR_PASSWORD
}
