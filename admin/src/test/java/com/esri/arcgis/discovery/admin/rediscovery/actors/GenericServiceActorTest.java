/*
 * Drives one GenericServiceActor for echo.MapServer in a real actor system, whose container
 * process answers each request with its own bytes. It checks that SOAP and binary requests come
 * back unchanged, that a request marked inactive is neither executed nor released, and that after
 * the container processes are killed the actor reports its instance as not created and starts a
 * new one for the next request. Stats come from management STATS requests.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.pattern.Patterns;
import akka.util.Timeout;
import com.esri.arcgis.discovery.BinaryRequest;
import com.esri.arcgis.discovery.BinaryResponse;
import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.ArcSOCManager;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceResponse;
import com.esri.arcgis.discovery.json.JSONObject;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import scala.concurrent.Await;
import scala.concurrent.duration.Duration;

public class GenericServiceActorTest {

  /**
   * One 20 second limit serves both the ask and Await.result, so a hung actor fails the test
   * instead of blocking it.
   */
  private static final Timeout TIMEOUT = new Timeout(Duration.create(20, TimeUnit.SECONDS));

  private static Message ask(ActorRef actor, Message msg) throws Exception {
    return (Message) Await.result(Patterns.ask(actor, msg, TIMEOUT), TIMEOUT.duration());
  }

  private static Message request(Request request) {
    return Message.buildServiceRequest("echo.MapServer", request, Message.MessageType.SERVICE_REQUEST);
  }

  private static JSONObject stats(ActorRef actor) throws Exception {
    // Empty folder, service echo and type MapServer, matching the actor's constructor arguments.
    Message answer = ask(actor, Message.buildManagementRequest("", "echo", "MapServer",
        ManagementRequest.Resource.SERVICE, ManagementRequest.Event.STATS));
    assertEquals(Message.MessageType.MANAGEMENT_RESPONSE, answer.type);
    return (JSONObject) ((ManagementResponse) answer.messageData).response;
  }

  @Test
  public void answersFromItsInstanceDropsInactiveRequestsAndRestartsKilledInstances() throws Exception {
    ActorSystem system = ActorSystem.create("test");
    try {
      ActorRef actor = system.actorOf(Props.create(GenericServiceActor.class, "", "echo", "MapServer"));
      Message soap = request(new SoapRequest("1", null, "", null, null, "<ping/>"));
      Message answer = ask(actor, soap);
      assertEquals(Message.MessageType.SERVICE_RESPONSE, answer.type);
      assertEquals("<ping/>", ((SoapResponse) ((ServiceResponse) answer.messageData).response).getSoapResponse());
      // The latch at zero shows the actor released the waiting caller once it answered.
      assertEquals(0, soap.waitTimeoutLatch.getCount());

      Message inactive = request(new SoapRequest("2", null, "", null, null, "<late/>"));
      // Marked inactive before sending, as for a caller that has stopped waiting.
      inactive.isMessageActive.set(false);
      actor.tell(inactive, ActorRef.noSender());
      // The stats request follows the tell, and the test expects the inactive request to be
      // handled first: transactions stays 1 and the one instance is still free.
      JSONObject stats = stats(actor);
      assertEquals(1, stats.getInt("transactions"));
      assertEquals(1, stats.getInt("free"));
      // Still 1: the dropped request was never answered.
      assertEquals(1, inactive.waitTimeoutLatch.getCount());

      // After the kill the next stats show no free instance and one not created.
      new ArcSOCManager().killArcSOCProcesses(10);
      stats = stats(actor);
      assertEquals(0, stats.getInt("free"));
      assertEquals(1, stats.getInt("notCreated"));

      // An answer after the kill shows the actor started a new instance, and transactions reaches
      // 2.
      answer = ask(actor, request(new BinaryRequest("3", null, "", null, null, new byte[] {1, 2, 3})));
      assertArrayEquals(new byte[] {1, 2, 3},
          ((BinaryResponse) ((ServiceResponse) answer.messageData).response).getBinaryResponse());
      assertEquals(2, stats(actor).getInt("transactions"));
    } finally {
      system.shutdown();
      system.awaitTermination();
      // Runs after the actor system has ended, so any container the actor started during the test
      // is killed too.
      new ArcSOCManager().killArcSOCProcesses(10);
    }
  }
}
