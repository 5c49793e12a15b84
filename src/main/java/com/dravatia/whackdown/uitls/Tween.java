/*
 * Interpolates each value of starts toward the matching value of ends over duration milliseconds,
 * counted from construction, and writes the results to positions on each update() call.
 */
package com.dravatia.whackdown.uitls;

public class Tween {
	
	private static final String TAG = "Tween";
	
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_EASE_IN = 1;
	public static final int TYPE_EASE_OUT = 2;
	
	private float[] starts;
	private float[] ends;
	private long startTime = System.currentTimeMillis();
	
	private int duration;
	private int type = TYPE_NORMAL;
	
	private float p = 0f;
	
	public boolean isMotionFinished = false;
	
	public float[] positions;
	
	public Tween(float[] starts, float[] ends, int duration, int type) {
		this.starts = starts;
		this.ends = ends;
		this.duration = duration;
		this.type = type;
		
		positions = new float[starts.length];
	}
	
	public void update() {
		long elapsedTime = System.currentTimeMillis() - startTime;
		
		// Once the time is up, p is fixed at 1, so positions equal ends exactly; a duration of 0
		// finishes at once without dividing by zero.
		if(elapsedTime < duration) {
			switch(type) {
				case TYPE_NORMAL: p = (float)elapsedTime / duration; break;
				case TYPE_EASE_IN: break;
				case TYPE_EASE_OUT: break;
				default: break;
			}
		} else {
			p = 1.0f;
			isMotionFinished = true;
		}
		
		
		for(int i = 0; i < starts.length; ++i) {
			// For example, start 100, end 20 and p 0.5 give 100 - 80*0.5 = 60.
			if(starts[i] <= ends[i]) positions[i] = starts[i] + (ends[i] - starts[i]) * p;
			else positions[i] = starts[i] - (starts[i] - ends[i]) * p;
		}
	}
}
