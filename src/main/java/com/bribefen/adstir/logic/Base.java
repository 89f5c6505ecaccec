package com.bribefen.adstir.logic;

import android.content.Context;

/**
 * ロジッククラスの基底クラス.
 */
public abstract class Base {
    /** コンテキスト */
    protected Context context;
}
