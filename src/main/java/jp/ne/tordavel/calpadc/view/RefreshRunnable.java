package jp.ne.tordavel.calpadc.view;

/**
 * Starts a background thread that refreshes the given view.
 */
class RefreshRunnable implements Runnable
{
	/**
	 * Carried to RefreshThread, which passes withBitmaps to refreshBitmaps.
	 */
	final FullDayView view;
	final boolean withBitmaps;

	RefreshRunnable(FullDayView view, boolean withBitmaps)
	{
		this.view = view;
		this.withBitmaps = withBitmaps;
	}

	@Override
	public void run()
	{
		new RefreshThread(this).start();
	}
}
