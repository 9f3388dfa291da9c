/*
 * Lazily builds and caches one set of search providers in the order given by an id list from the
 * settings, and offers lookup, search, refresh and item building over them. On first use without
 * stored ids, it shuffles the built-in ids and stores that order. It then keeps only the providers
 * that report themselves available. shutdown releases every provider and clears the singleton, so
 * the next getInstance builds again from the stored order.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Item;

public final class ModuleManager
{
  private static volatile ModuleManager self;
  private BaseSearchProvider[] modules;
  private static final Object mutex = new Object();
  private static volatile boolean _initialized = false;
  /**
   * The four known provider ids; the first getInstance without stored ids shuffles this array in
   * place.
   */
  public static final int[] moduleIds;

  static
  {
    moduleIds = new int[] { 536998829, 536998830, 536998831, 536998828 };
  }

  private ModuleManager()
  {
  }

  public static ModuleManager getInstance()
  {
    // Double-checked with volatile fields so one thread builds the modules; _initialized is set
    // last, so a partly built instance is not treated as ready.
    if ((!_initialized) || (self == null)) {
      synchronized (mutex)
      {
        if ((!_initialized) || (self == null))
        {
          self = new ModuleManager();
          int[] ids = AppController.getInstance().getSettings().getServiceIds();
          if (ids == null)
          {
            // No stored order yet: shuffle the modules and store the result
            Random rand = new Random(System.currentTimeMillis());
            int size = moduleIds.length;
            // Makes forty random swaps for four ids, and an id may be swapped with itself.
            for (int i = 0; i < size * 10; i++)
            {
              int i1 = rand.nextInt(size);
              int i2 = rand.nextInt(size);
              int tmp = moduleIds[i1];
              moduleIds[i1] = moduleIds[i2];
              moduleIds[i2] = tmp;
            }
            ids = moduleIds;
            // Stored so that later starts keep the same order.
            AppController.getInstance().getSettings().setServiceIds(ids);
          }
          // Ids that match no known provider are skipped.
          Vector provs = new Vector(2, 2);
          for (int i = 0; i < ids.length; i++)
          {
            BaseSearchProvider prov = null;
            switch (ids[i])
            {
            case 536998829:
              prov = new BaiduPortal();
              break;
            case 536998830:
              prov = new GoogleSearchProvider();
              break;
            case 536998831:
              prov = new BingSearchProvider();
              break;
            case 536998828:
              prov = new YandexProvider();
            }
            if (prov != null)
            {
              if (prov.isAvailable()) {
                provs.addElement(prov);
              } else {
                // Unavailable providers are released with false and left out of the list.
                prov.release(false);
              }
            }
          }
          self.modules = null;
          self.modules = new BaseSearchProvider[provs.size()];
          provs.copyInto(self.modules);
          _initialized = true;
        }
      }
    }
    return self;
  }

  public static void shutdown(boolean isShutdown)
  {
    if (self != null) {
      synchronized (mutex)
      {
        if (self != null)
        {
          if (self.modules != null)
          {
            for (int i = 0; i < self.modules.length; i++)
            {
              // Providers get release(true) here but release(false) when dropped during setup.
              self.modules[i].release(true);
              self.modules[i] = null;
            }
            self.modules = null;
          }
          _initialized = false;
          self = null;
        }
      }
    }
  }

  public final ItemEditForm openPanel(int moduleId)
  {
    BaseSearchProvider activeProvider = findModule(moduleId);
    // Every other module's state is cleared, even when moduleId matches none of them.
    for (int i = 0; i < modules.length; i++) {
      if (modules[i].getId() != moduleId) {
        modules[i].clearState();
      }
    }
    if (activeProvider == null) {
      return null;
    }
    // Returns the matched provider's banner form, or null for an unknown id.
    return activeProvider.getBanner();
  }

  public final BaseSearchProvider findModule(int moduleId)
  {
    if (modules == null) {
      return null;
    }
    for (int i = 0; i < modules.length; i++) {
      if (modules[i].getId() == moduleId) {
        return modules[i];
      }
    }
    return null;
  }

  public final void search(int moduleId, String query)
  {
    BaseSearchProvider module;
    if ((module = findModule(moduleId)) != null) {
      module.search(query);
    }
  }

  public final BaseSearchProvider[] getModules() {
    return modules;
  }

  public final void refreshModules()
  {
    for (int i = 0; i < modules.length; i++) {
      modules[i].refresh();
    }
  }

  public final int[] getModuleIds()
  {
    // Returns an empty array, never null, when there are no modules.
    int[] ids = new int[0];
    if ((modules != null) && (modules.length > 0))
    {
      ids = new int[modules.length];
      for (int i = 0; i < modules.length; i++) {
        ids[i] = modules[i].getId();
      }
    }
    return ids;
  }

  public final Item[] buildItems()
  {
    if (modules != null)
    {
      int offset = 0;
      Item[] items = null;
      if ((modules != null) && (modules.length > 0))
      {
        // With no selected item, a text banner from localized string 26 takes slot 0 and the
        // modules shift by one; for example, 3 modules give 4 items, with the modules at 1 to 3.
        if (AppController.getInstance().getSettings().getSelectedItem() == -1)
        {
          items = new Item[modules.length + 1];
          items[0] = new TextBannerItem(LocalizedStrings.getInstance().getString(26));
          offset = 1;
        }
        else
        {
          items = new NavItem[modules.length];
        }
      }
      else {
        items = new NavItem[modules.length];
      }
      for (int i = 0; i < modules.length; i++) {
        items[(i + offset)] = modules[i].createItem();
      }
      return items;
    }
    // Returned when modules is null, as on an instance that has been shut down.
    return null;
  }
}
