/*
 * Callbacks that MVP views implement for loading state and for failures, which arrive as a code
 * and a message.
 */
package com.jalberia.ailv.base;

/**
 * MVP基类
 */

public interface BaseView {

    void showLoading();

    void hideLoading();

    void onFailure(int code, String msg);
}
