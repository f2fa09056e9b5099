package cn.garrotro.quanjia.widget.slimming;

/**
 * Contract for the header or footer of a pull-to-refresh view: it reports its state and size and
 * reacts to pull distance.
 */
public interface ILoadingLayout {

    public enum State {
        /**
         * Initial state
         */
        NONE,
        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh.
         */
        RESET,
        /**
         * When the UI is currently in the pull-to-refresh state.
         */
        PULL_TO_REFRESH,
        /**
         * When the UI is currently in the release-to-refresh state.
         */
        RELEASE_TO_REFRESH,
        /**
         * When the UI is currently in the refreshing state.
         */
        REFRESHING,
        /**
         * When the UI is currently in the loading state.
         */
        @Deprecated
        LOADING,
        /**
         * When the UI is no more data
         */
        NO_MORE_DATA
    }

    /**
     * Get the current state that this Loading Layout is in.
     */
    public State getState();

    /**
     * Gets the size of the layout's content area.
     */
    public int getContentSize();

    /**
     * Call when the user has scrolled, to allow Loading Layout to update its
     * visibility.
     *
     * @param scrollDistance Positive is scrolling to the top, negative is scrolling to
     *                       the bottom
     */
    public void onPull(float scrollDistance);

    /**
     * Set the state of this Loading Layout.
     */
    public void setState(State state);

}
