package com.mivorio.dev805384.app930949;

/**
 * A screen's presenter.
 */
public interface Presenter {
}
