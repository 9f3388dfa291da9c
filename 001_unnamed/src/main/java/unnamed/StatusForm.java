package unnamed;

import control.ConfigurationManager;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class StatusForm extends Form {
    public StatusForm() {
        super(Messages.get(107));

        StatusForm statusForm = this;
        StatusForm dataForm = this;
        statusForm.deleteAll();

        String operatorName = ConfigurationManager.getInstance().getOperatorName();
        StringItem item = operatorName != null && ConfigurationManager.getInstance().hasOperatorPromotion()
            ? new StringItem(null, Messages.format(63, new String[] {operatorName}))
            : new StringItem(null, Messages.get(62));

        item.setLayout(16387);
        dataForm.append(item);
    }
}
