package com.mivorio.dev805384.app930949;

/**
 * The feed list screen's presenter.
 */
public class FeedPresenter implements Presenter {
}
