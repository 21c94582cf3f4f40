// Stand-in for the OpenTok video SDK's connection: no registry serves it, and a video service
// cannot run here. One per connected Session; a signal carries the connection it came from.
package com.opentok.android;

public class Connection {
}
