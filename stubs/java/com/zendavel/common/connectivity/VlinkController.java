// Replacement for the maker's cloud-link (relay) controller library (not served by any registry):
// the older name of com.zendavel.tutkcontroller.VlinkController, which holds the whole stand-in.
package com.zendavel.common.connectivity;

public class VlinkController extends com.zendavel.tutkcontroller.VlinkController {
}
