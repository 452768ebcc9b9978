/*
 * Base of a chain of responsibility. createIntent asks this link first, then follows nextStrategy
 * until some link returns a non-null Intent.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

/**
 * 启动串处理链的一环：自己处理不了时交给下一环。
 */
public abstract class IntentStrategy {

	private IntentStrategy nextStrategy;

	/** Links next after this one and returns next, so calls chain in order. */
	public IntentStrategy setNextStrategy(IntentStrategy next) {
		nextStrategy = next;
		return next;
	}

	public Intent createIntent(Context context, String jumpString) {
		Intent intent = createIntentMySelf(context, jumpString);
		// Null from every link means no strategy recognised the jump string, and the caller gets
		// null.
		if (intent == null && nextStrategy != null) {
			intent = nextStrategy.createIntent(context, jumpString);
		}
		return intent;
	}

	public abstract Intent createIntentMySelf(Context context, String jumpString);
}
