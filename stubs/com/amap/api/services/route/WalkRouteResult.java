// Stand-in for the AMap search SDK (com.amap.api.services.route): the answer to a walk route search
// (never asked for here).
package com.amap.api.services.route;

public class WalkRouteResult {
}
