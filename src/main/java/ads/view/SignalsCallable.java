/*
 * Callable that returns signalsProvider.f().d for the manager's context, with state read when call
 * runs rather than at construction.
 */
package ads.view;

import java.util.concurrent.Callable;

final class SignalsCallable implements Callable
{
	private final AdManager adContext;

	SignalsCallable(AdManager adManager) {
		this.adContext = adManager;
	}

	public final Object call() 
    {
		return this.adContext.state.signalsProvider.f().d( this.adContext.state.context);
	}
}
