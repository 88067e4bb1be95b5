/*
 * Fixed set of event labels; the enum carries no fields or behavior.
 */
package com.fenvara.homepluslight.eventbus;

public enum EventType {

    UPDATE_RECVIEW,
    Light_Color_State,
    Light_Timer_State,
    User_open_light,
    User_CLOSE_Light,
}
