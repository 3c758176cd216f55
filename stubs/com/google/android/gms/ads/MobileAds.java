package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.a.a;

import java.util.Collections;

/**
 * Stand-in for the Google Mobile Ads SDK (on Google's own Maven, which this machine cannot reach), under the
 * obfuscated name the adapters use: the SDK's entry point. Init needs no network: it answers once on the main looper
 * with the SDK ready.
 */
public class MobileAds {
    public static void a(Context context, com.google.android.gms.ads.a.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new com.google.android.gms.ads.a.b_2(
                Collections.singletonMap("com.google.android.gms.ads.MobileAds", new a(a.a_2.READY, "")))));
    }
}
