/*
 * Actions a hosted web page can trigger on its screen: a loading indicator, reload, message
 * registration and an action-bar menu it can add, show and hide.
 */
package com.quavafen.base.activity;

import android.view.View;

/**
 * What a web page may ask of the screen that hosts it (driven by WebAppInterface).
 */
public interface ActivityCallback {

    void showLoading();

    void hideLoading();

    void reload();

    void registerMessage(String message);

    void addActionBarMenu(View view);

    void showActionBarMenu();

    void hideActionBarMenu();
}
