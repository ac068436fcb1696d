// Stand-in for the remote config service, whose server can't be had: named nodes of values that a
// test puts in the place of what the server would send.
package com.rxconfig.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RxConfigApp {
    private static final RxConfigApp INSTANCE = new RxConfigApp();
    private final Map<String, RxConfigNode> nodes = new HashMap<>();

    public static RxConfigApp get() {
        return INSTANCE;
    }

    public static RxConfigNode getNode(Context context, String name) {
        return INSTANCE.node(name);
    }

    public RxConfigNode getNode1() {
        return node("node1");
    }

    private RxConfigNode node(String name) {
        return nodes.computeIfAbsent(name, key -> new RxConfigNode());
    }
}
