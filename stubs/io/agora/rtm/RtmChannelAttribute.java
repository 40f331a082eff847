/* Stand-in for the Agora RTM SDK 1.x (not served): the type only. Nothing in the app sets channel attributes or sends images or files, so none is ever delivered. */
package io.agora.rtm;

public class RtmChannelAttribute {
}
