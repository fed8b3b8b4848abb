// Stand-in for the Umeng feedback SDK's FeedbackAgent: the members this app calls, doing nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void openAudioFeedback() {
	}

	public void openFeedbackPush() {
	}

	public void updateUserInfo() {
	}

	// Sends a feedback message (the SDK does it through its default Conversation).
	public void sendUserReply(String content) {
	}
}
