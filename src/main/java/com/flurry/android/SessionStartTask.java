package com.flurry.android;

import android.content.Context;

/**
 * Runnable that prepares the agent on first use and then hands it the context and flag; each task
 * holds one agent and one context.
 */
final class SessionStartTask implements Runnable {
    private FlurryAgent agent;
    private boolean flag;
    private Context context;

    SessionStartTask(FlurryAgent flurryagent, Context context1, boolean flag1) {   
		agent = flurryagent;
		context = context1;
        flag = flag1;
    }

    public final void run() {
        // Prepare the agent once, then pass the context and flag on to it
        if (!agent.w) {
			FlurryAgent.access$300(agent, context);
        }
		FlurryAgent.access$1200(agent, context, flag);
    }
}
