/*
 * Runs FullDayView.refreshBitmaps on its own thread with the flag its RefreshRunnable carries.
 */
package jp.ne.tordavel.calpadc.view;

class RefreshThread extends Thread
{
	final RefreshRunnable runnable;

	RefreshThread(RefreshRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void run()
	{
		this.runnable.view.refreshBitmaps(runnable.withBitmaps);
	}
}
