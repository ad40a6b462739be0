/*
 * Holds one mutable integer switch, starting at zero, set through setSwitch.
 */
package com.cytezo.engshala;

public class SwitchClass {
    public int firstSwitch = 0;

    public void setSwitch(int input){
        firstSwitch = input;
    }
}
