// Stands in for the RongCloud IM SDK (not served): the kind of a shared live position; the stand-in
// never reports one (it has no location server), so no kind is defined.
package io.rong.imlib.location;

public enum RealTimeLocationType {
}
