/*
 * Declares the permission name string in code, which must match the permission declared in the app
 * manifest.
 */
package com.velneza.businesscard;

/**
 * AndroidManifest内のpermission定義を参照できるようにするための
 * プレースホルダークラス。
 * このクラスのpermissionに指定されているプロパティとmanifest内のpermission定義を
 * 一致させておくこと。
 */
public final class Manifest {
    /** メッセージ受信に使う許可タグ */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.velneza.businesscard.permission.JPUSH_MESSAGE";
    }
}
