// Replacement for the maker's LAN finder protocol helpers (not served by any registry): the older
// name of com.zendavel.login.udp.util.Protocols, which holds the whole implementation.
package com.zendavel.common.udp.protocol;

public class Protocols extends com.zendavel.login.udp.util.Protocols {
}
