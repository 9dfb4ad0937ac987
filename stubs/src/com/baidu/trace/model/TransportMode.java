// Stand-in for the Baidu trace SDK's TransportMode (SDK not served by any Maven repository).
package com.baidu.trace.model;

public enum TransportMode { driving }
