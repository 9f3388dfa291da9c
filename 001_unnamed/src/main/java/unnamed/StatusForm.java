/*
 * Builds a single centred status text. When an operator name is configured and operator promotion
 * is enabled, that name is inserted into the promotion message; otherwise a generic message is
 * shown.
 */
package unnamed;

import control.ConfigurationManager;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class StatusForm extends Form {
    public StatusForm() {
        super(StringTable.get(107));

        deleteAll();

        String operatorName = ConfigurationManager.getInstance().getOperatorName();
        StringItem item = operatorName != null && ConfigurationManager.getInstance().hasOperatorPromotion()
            ? new StringItem(null, StringTable.get(63, new String[] {operatorName}))
            : new StringItem(null, StringTable.get(62));

        item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        append(item);
    }
}
