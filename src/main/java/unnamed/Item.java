/*
 * Keeps one inventory entry: an equipped flag, a count, optional attribute values and one int,
 * packedInfo, that holds several bit fields. setPacked writes these fields and getPacked reads
 * them. The name, price, detail type, icon and type text each read the top four bits as a table
 * selector and bits 20 to 27 as a row, then look that row up in GameData or ItemFactory. describe
 * joins the name, the positive attributes and the type text into one marked-up string.
 */
package unnamed;

public final class Item {
	
    public boolean equipped = false;
    public short count = 0;
    public int packedInfo = 0;
    public short[] attributes = null;
    
    
    public final void setPacked(int mask, int value) {
        // Clearing the field first makes a new value replace the old one instead of being ORed
        // into it. The value is shifted but not masked, so callers must pass one that fits the
        // field width. An unlisted mask just leaves those bits cleared.
        this.packedInfo = ~mask & this.packedInfo;
        switch (mask) {
            case -268435456:
                this.packedInfo |= value << 28;
                return;
            case -65536:
                this.packedInfo |= value << 16;
                return;
            case 65535:
                this.packedInfo |= value;
                return;
            case 983040:
                this.packedInfo |= value << 16;
                return;
            case 267386880:
                this.packedInfo |= value << 20;
                return;
        }
    }

    // 按掩码 mask 取出 packedInfo 中对应字段的值
    public final short getPacked(int mask) {
        // The shift is signed, so the top field reads back negative for values 8 to 15: top bits
        // 1001 give 0x90000000 >> 28 = -7. Any unlisted mask returns -1.
        int bits = this.packedInfo & mask;
        switch (mask) {
            case 65535:
                return (short)bits;
            case -268435456:
                return (short)(bits >> 28);
            case -65536: // 0xFFFF0000
                return (short)(bits >> 16);
            case 983040:
            	// 0xF0000的取出方式
                return (short)(bits >> 16);
            case 267386880:
                return (short)(bits >> 20);
        }
        return -1;
    }

    public final String getName() {
        short type = getPacked(-268435456);
        short id = getPacked(267386880);
        return ItemFactory.getItemName(type, id);
    }

    public final short getPrice() {
        short type = getPacked(-268435456);
        short id = getPacked(267386880);
        switch (type) {
            case 0:
                return GameData.goodsTable[id][1];
            case 1:
                // type 1 rows live in consumableTable, as in getDetailType
                return GameData.consumableTable[id][1];
        }
        ErrorLog.logError("ItemMgr.getGoodsPrice() type error");
        return -1;
    }

    // 获得商品细节
    public final short getDetailType() {
        short type = this.getPacked(-268435456);
        short id = this.getPacked(267386880);
        // A top field of 0 reads goodsTable and 1 reads consumableTable, with bits 20-27 as the row.
        // Any other value logs and returns -1.
        switch (type) {
	        case 0:
	            return GameData.goodsTable[id][3];
	        case 1:
	            return GameData.consumableTable[id][3];
        }
        ErrorLog.logError("ItemMgr.getGoodsDetailType() type error");
        return -1;
    }

    // 商品种类Icon 
    public final short getIconId() {
        return ItemFactory.getItemIconId(getPacked(-268435456), getPacked(267386880));
    }

    public final String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[C=3]").append(getName()).append("[/C]")
        .append("[/N]");

        short[] attrs = this.attributes;
        byte i = 0;
        // When attrs is not null it must have at least 12 entries. Only strictly positive values
        // are printed, so attrs[2] = 5 adds the third name from attrNames followed by "+5 ".
        while (attrs != null && i < 12) {
            if (attrs[i] > 0) {
                buffer.append(GameData.attrNames[i]).append("+").append(attrs[i]).append(" ");
            }
            ++i;
        }


        buffer.append("[/N]").append("[C=7]")
        .append(getTypeText()).append("[/C]");

        return buffer.toString();
    }

    /**
     * @Description: Text方式返回商品type
     * @return String 返回类型
     */
    public final String getTypeText() {
    	short type = getPacked(-268435456);
        short id = getPacked(267386880);// 获得id
        
        // Column 1 of the row is the text. Types other than 0 or 1 return the fixed error text
        // without logging, unlike getPrice.
        switch (type) {
	        case 0:
	            return GameData.goodsTypeNames[id][1];
	        case 1:
	            return GameData.consumableTypeNames[id][1];
        }
        return "type error";
    }
}
