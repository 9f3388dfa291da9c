package unnamed;

final class PollThread extends Thread
{
  private final WaitAlert owner;

  PollThread(WaitAlert owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    WaitAlert.setPolling(owner, true);
    try
    {
      while ((WaitAlert.isPolling(owner)) && (owner.isActive()))
      {
        WaitAlert.process(owner, ((WaitAlert)owner).data[0], ((WaitAlert)owner).data[1], ((WaitAlert)owner).data[2], ((WaitAlert)owner).data[3]);
        sleep(25L);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
