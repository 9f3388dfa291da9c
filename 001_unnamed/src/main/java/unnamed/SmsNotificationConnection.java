/*
 * Receives SMS notifications from a local service and can subscribe to them. create builds the
 * connection and opens it, negotiating version "1.0". NotifySMS events are decoded in onMessage,
 * and their two strings go to the listener. subscribeSms sends a SubscribeSms request with a fresh
 * transaction id and blocks until the response arrives or the wait times out.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;

public final class SmsNotificationConnection extends S40ServiceConnection {

  private static final String[] eventNames = new String[]{ "NotifySMS" };

  private NotificationListener listener = null;

  public static SmsNotificationConnection create( NotificationListener listener ) throws IOException {
    SmsNotificationConnection result = new SmsNotificationConnection( listener );
    result.open();
    return result;
  }

  private SmsNotificationConnection( NotificationListener listener ) {
    super( "localmsg://nokia.mynokia", "1.0", eventNames );
    this.listener = listener;
  }
  
  public final void close() {
    super.close();
    listener = null;
  }

  /**
   * Once close has cleared the listener, any later events are ignored.
   */
  protected final void onMessage( byte[] data ) throws IOException {
    if( listener == null ) {
      return;
    }

    DataDecoder decoder = new DataDecoder( "Conv-BEB", data, 0, data.length );
    decoder.getStart( 14 );
    String name = decoder.getString( 13 );
    if( name.equalsIgnoreCase( "NotifySMS" ) ) {
      String number = decoder.getString( 10 );
      String message = decoder.getString( 10 );
      listener.onSms( number, message );
    }
    decoder.getEnd( 14 );
  }

  public final String[] subscribeSms() throws IOException {
    DataEncoder encoder = new DataEncoder( "Conv-BEB" );
    String name = "SubscribeSms";
    checkOpen();
    encoder.putStart( 14, "event" );
    encoder.put( 13, "name", name );
    // The id is narrowed to short, so 32768 becomes -32768. The same narrowed value is encoded and
    // used as the request key, so the two still match.
    short transactionId = ( short )nextTransactionId();
    encoder.put( 5, "trans_id", transactionId );
    encoder.putEnd( 14, "event" );
    DataDecoder resultDecoder = request( encoder.getData(), transactionId );
    // Any nonzero status is reported as an IOException with no message.
    int status = ( int )resultDecoder.getInteger( 4 );
    if( status != 0 ) {
      throw new IOException();
    }
    String[] result = null;
    // The two strings are present only when this flag is true; otherwise the method returns null.
    if( resultDecoder.getBoolean() ) {
      result = new String[]{ resultDecoder.getString( 11 ), resultDecoder.getString( 10 ) };
    }
    resultDecoder.getEnd( 14 );
    return result;
  }
}
