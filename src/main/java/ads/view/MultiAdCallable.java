/*
 * Callable that loads one ad from a multi-ad JSON array. It builds a child MultiAdManager that
 * shares the owner's context, size, ad unit, adapter factory and version info, copies state across
 * with access$100, and tags the child's metrics with the requested count and the index. It then
 * sends a rebuilt request whose extras carry only that ad under "_ad", blocks on the child's n8()
 * result and returns it as an sb0.
 */
package ads.view;

import android.os.Bundle;

import com.google.android.gms.internal.ads.be;
import com.google.android.gms.internal.ads.j9;
import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.ads.q4_2;
import com.google.android.gms.internal.ads.sb0;
import com.google.android.gms.internal.ads.zzafp;
import com.google.android.gms.internal.ads.zzjk;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MultiAdCallable implements Callable
{
	private final MultiAdManager owner;
	/**
	 * Zero-based position in ads; an index at or past ads.length() makes call return null without
	 * creating a child.
	 */
	private final int index;
	private final JSONArray ads;
	/**
	 * Total number of ads asked for; used only for the num_ads_requested metric.
	 */
	private final int requested;
	private final j9 adResponse;


	MultiAdCallable(MultiAdManager manager, int index, JSONArray ads, int requested, j9 response) {
    	this.owner = manager;
    	this.index = index;
    	this.ads = ads;
    	this.requested = requested;
    	this.adResponse = response;
    }

	public final Object call() throws InterruptedException, ExecutionException, JSONException
     {

            if ( this.index >= ads.length())
             {
                return null;
            }

            // Wraps the chosen ad in a one-element array: index 1 of [a, b, c] gives {"ads":[b]}.
            JSONArray singleAd = new JSONArray();
            singleAd.put( this.ads.get( this.index));
            JSONObject adsJson = new JSONObject();
            adsJson.put( "ads",  singleAd);
            // A separate manager loads only the ad at this index.
            MultiAdManager childManager = new MultiAdManager( this.owner.state.context,  this.owner.components,  this.owner.state.adSize,  this.owner.state.adUnitId,  this.owner.adapterFactory,  this.owner.state.versionInfo,  true);
            MultiAdManager.access$100( this.owner,  this.owner.state,  childManager.state);
            childManager.l8();
            // The owner's ad options go to the child before its request is sent.
            childManager.x7( this.owner.adOptions);
            ma0 metrics = childManager.adMetrics;
            metrics.f( "num_ads_requested",  String.valueOf( this.requested));
            metrics.f( "ad_index",  String.valueOf( this.index));
            zzafp adRequest = this.adResponse.a;
            
            // Copies the original extras so that adding "_ad" leaves the owner's bundle unchanged;
            // with no extras, an empty bundle is used.
            Bundle extras = adRequest.f.f != null ? new Bundle(adRequest.f.f) : new Bundle();
            extras.putString("_ad", adsJson.toString());
            // Every request-info field is carried over except two: the extras, replaced by the
            // copy, and the nineteenth argument, passed as null.
            zzjk requestInfo = new zzjk(adRequest.f.d, adRequest.f.e, extras, adRequest.f.g, adRequest.f.h, adRequest.f.i, adRequest.f.j, adRequest.f.k, adRequest.f.l, adRequest.f.m, adRequest.f.n, adRequest.f.o, adRequest.f.p, adRequest.f.q, adRequest.f.r, adRequest.f.s, adRequest.f.t, adRequest.f.u, null, adRequest.f.w, adRequest.f.x);
            com.google.android.gms.internal.ads.zzafp source = adRequest;
            // The child loads with its own metrics, so the tags above and its timings stay apart
            // from the owner's.
            childManager.S7( new q4_2(source.e, requestInfo, source.g, source.h, source.i, source.j, source.l, source.m, source.n, source.o, source.q, source.C, source.r, source.s, source.t, source.u, source.v, source.w, source.x, source.y, source.z, source.A, source.B, source.E, source.F, source.L, source.G, source.H, source.I, source.J, be.m( source.K), source.M, source.N, source.O, source.P, source.Q, source.R, source.S, source.T, source.X, be.m( source.k), source.Y, source.Z, source.a0, 1, source.c0, source.d0, source.e0, source.f0, source.g0, source.h0, source.j0),  childManager.adMetrics);
            // Blocks this thread until the child's load finishes; a failure surfaces as the
            // declared InterruptedException or ExecutionException.
            return ( sb0 )childManager.n8().get();
        }
}
