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

    SessionStartTask(FlurryAgent pAgent, Context pContext, boolean pFlag) {   
		agent = pAgent;
		context = pContext;
        flag = pFlag;
    }

    public final void run() {
        // Prepare the agent once, then pass the context and flag on to it
        if (!agent.mPrepared) {
			FlurryAgent.prepare(agent, context);
        }
		FlurryAgent.startSession(agent, context, flag);
    }
}
