/*
 * Declares MyTopicListAdapter as a public class with no fields or methods.
 */
package com.dalvolor.talk.ui.listadapter;

public class MyTopicListAdapter {
}
