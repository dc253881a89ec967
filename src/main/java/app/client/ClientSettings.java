/*
 * Stores a context, a list of FrameData listeners, a Bundle and a ClientOptions handed to the
 * constructor. All four fields are final, are assigned the given references directly, and have no
 * accessor in this class.
 */
package app.client;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import c9.FrameData;

import java.util.List;

import ads2.ClientOptions;

public class ClientSettings {
    private final Context context;
    private final List<FrameData> listeners;
    private final Bundle bundle;

    private final ClientOptions clientOptions;

    public ClientSettings(@RecentlyNonNull Context context, @RecentlyNonNull List<FrameData> listeners, @RecentlyNonNull Bundle bundle, ClientOptions clientOptions) {
        this.context = context;
        this.listeners = listeners;
        this.bundle = bundle;
        this.clientOptions = clientOptions;
    }
}
