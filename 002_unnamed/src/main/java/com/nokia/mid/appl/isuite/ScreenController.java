/*
 * Declares the start, stop and resume hooks through which AppController drives
 * BackgroundController or FallbackController.
 */
package com.nokia.mid.appl.isuite;

public interface ScreenController
{
  void start();

  void stop();

  void resume();
}
