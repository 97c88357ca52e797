/*
 * Looks up street addresses for WGS points with the platform Geocoder, away from the calling
 * thread. All requests share one single-thread executor, so they run one after another in
 * submission order. Results are posted through a Handler created in the constructor, so performers
 * run on the constructing thread's looper. After destroy, a further submit is rejected by the
 * executor with RejectedExecutionException.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Performer;

////////////////////////////////////////////////////////////////////////////////

public class ReverseGeocoder{

  ////////////////////////////////////////////////////////////////////////////////

  private final ExecutorService executor;
  private final Handler         handler;
  private final Geocoder        geocoder;

  ////////////////////////////////////////////////////////////////////////////////

  public ReverseGeocoder(final Context context){
    executor = Executors.newSingleThreadExecutor();
    // new Handler() binds to the current thread's Looper. The object must therefore be created on
    // a thread that has a Looper.
    handler  = new Handler();
    geocoder = new Geocoder(context);
  }

  ////////////////////////////////////////////////////////////////////////////////

  public void destroy(){
    // Attempts to interrupt the lookup in progress and drops any queued ones. Performers of
    // requests that never finish are not called.
    executor.shutdownNow();
  }

  ////////////////////////////////////////////////////////////////////////////////

  public Future<?> reverseGeocode(final DBPoint location, final Performer<Address> performer){
    // When no geocoder backend is present, the method returns null instead of a Future, so callers
    // must allow for a null result.
    if(!Geocoder.isPresent())
      return null;

    return executor.submit(()->{
                             try{
                               // location.x is passed as latitude and location.y as longitude,
                               // asking for at most one result. If no address is found or the
                               // lookup throws, the performer is never called.
                               final List<Address> geoCoderResults = geocoder.getFromLocation(location.x, location.y, 1);
                               if(geoCoderResults.size() > 0)
                                 handler.post(()->performer.perform(geoCoderResults.get(0)));
                             }
                             catch(Exception ignored){
                             }
                           }

    );
  }

  ////////////////////////////////////////////////////////////////////////////////

  public Future<?> reverseGeocode(final FList<DBPoint> locations, final Performer<FList<Address>> performer){
    if(!Geocoder.isPresent())
      return null;

    // The worker iterates a shallowCopy taken here, on the calling thread, rather than the
    // caller's list.
    final FList<DBPoint> locations_copy = locations.shallowCopy();

    return executor.submit(()->{
                             try{
                               final FList<Address> results = new FList<>();
                               for(final DBPoint location : locations_copy){
                                 final List<Address> geoCoderResults = geocoder.getFromLocation(location.x, location.y, 1);
                                 // A point with no address gets a null entry, so results stay
                                 // index-aligned with the input. For example, three points where
                                 // only the second finds nothing give [a, null, c].
                                 if(geoCoderResults.size() > 0)
                                   results.add(geoCoderResults.get(0));
                                 else
                                   results.add(null);
                               }
                               // The post is reached only after every point has been looked up. An
                               // exception at any point skips it, so the performer gets nothing
                               // for the whole batch.
                               handler.post(()->performer.perform(results));
                             }
                             catch(Exception ignored){
                             }
                           }
    );
  }

  ////////////////////////////////////////////////////////////////////////////////
}
