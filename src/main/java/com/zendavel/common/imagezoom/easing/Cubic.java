/*
 * Cubic easing curves over time t from start b by change c across duration d; for example, easeIn
 * at t = d/2 gives b + c/8, and easeOut gives b + 7c/8.
 */
package com.zendavel.common.imagezoom.easing;

public class Cubic implements Easing {
	public double easeOut(double t, double b, double c, double d) {
        return c * ((t = t/d - 1) * t * t + 1) + b;
    }
	public double easeIn(double t, double b, double c, double d) {
        return c * (t /= d) * t * t + b;
    }
	public double easeInOut(double t, double b, double c, double d) {
		if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
		return (c / 2 * ((t -= 2) * t * t + 2) + b);
	}
}
