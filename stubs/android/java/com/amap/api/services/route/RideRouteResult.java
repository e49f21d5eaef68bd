/* Stand-in for the AMap SDK (search services), a server that cannot be had: a kind of route the app never asks for. */
package com.amap.api.services.route;

public class RideRouteResult {
}
