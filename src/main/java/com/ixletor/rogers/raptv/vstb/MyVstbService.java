/*
 * Subclasses VstbService without adding or overriding any member.
 */
package com.ixletor.rogers.raptv.vstb;

import com.ixletor.vstb.exposed.VstbService;

public class MyVstbService extends VstbService {

}
