// Stand-in for the Cocos2d-x engine's helper, which is not here. JniHelper extends it and uses
// nothing of it.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
}
