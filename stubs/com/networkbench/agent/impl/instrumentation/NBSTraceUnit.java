// Stand-in for the app-monitoring agent's trace unit (networkbench); holds nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
