package com.norvilix.angelplayer.vo;

// SKELETON: to be written for real (issue 5).
public class StateData {
	public StateData(String json) {
	}
}
