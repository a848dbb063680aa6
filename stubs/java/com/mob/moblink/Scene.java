// Stand-in for MobLink (com.mob.moblink.Scene): the path and parameters of a link that opened the
// app. This build restores no scene, so none is ever made and there is nothing to give.
package com.mob.moblink;

import java.util.HashMap;

public class Scene {

    public String getPath() {
        return null;
    }

    public HashMap<String, Object> getParams() {
        return null;
    }
}
