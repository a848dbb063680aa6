// Stand-in for MobLink (com.mob.moblink.SceneRestorable): an activity that can reopen the scene of a
// link. This build restores no scene, so onReturnSceneData is never called.
package com.mob.moblink;

public interface SceneRestorable {

    void onReturnSceneData(Scene scene);
}
