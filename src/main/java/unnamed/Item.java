package unnamed;

public final class Item {
	
    public boolean equipped = false;
    public short level = 0;
    public int packedInfo = 0;
    public short[] attributes = null;
    
    
    public final void setPacked(int type, int value) {
        // Clears the field's bits, then ORs in the shifted value. The value is not masked, so it
        // must fit: 4 bits for 0xF0000000 and 0x000F0000, 8 for 0x0FF00000, 16 for the halves.
        // Setting 5 under 0x0FF00000 stores 0x00500000.
        this.packedInfo = ~type & this.packedInfo;
        switch (type) {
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

    // 按掩码 type 取出 packedInfo 中对应字段的值
    public final short getPacked(int type) {
        // The shifts are signed, so top-field values 8-15 come back as -8 to -1. An unknown mask
        // gives -1.
        int num = this.packedInfo & type;
        switch (type) {
            case 65535:
                return (short)num;
            case -268435456:
                return (short)(num >> 28);
            case -65536: // 0xFFFF0000
                return (short)(num >> 16);
            case 983040:
            	// 0xF0000的取出方式
                return (short)(num >> 16);
            case 267386880:
                return (short)(num >> 20);
        }
        return -1;
    }

    public final String getName() {
        short index = getPacked(-268435456);
        short packed = getPacked(267386880);
        return ItemFactory.getItemName(index, packed);
    }

    public final short getPrice() {
        short index = getPacked(-268435456);
        short packed = getPacked(267386880);
        switch (index) {
            case 0:
                return GameData.goodsTable[packed][1];
            case 1:
                // type 1 rows live in equipTable, as in getDetailType
                return GameData.equipTable[packed][1];
        }
        ErrorLog.logError("ItemMgr.getGoodsPrice() type error");
        return -1;
    }

    // 获得商品细节
    public final short getDetailType() {
        short s = this.getPacked(-268435456);
        short packed = this.getPacked(267386880);
        // A top field of 0 reads goodsTable and 1 reads equipTable, with bits 20-27 as the row.
        // Any other value logs and returns -1.
        switch (s) {
	        case 0:
	            return GameData.goodsTable[packed][3];
	        case 1:
	            return GameData.equipTable[packed][3];
        }
        ErrorLog.logError("ItemMgr.getGoodsDetailType() type error");
        return -1;
    }

    // 商品种类Icon 
    public final short getSellType() {
        return ItemFactory.getItemIconId(getPacked(-268435456), getPacked(267386880));
    }

    public final String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[C=3]").append(getName()).append("[/C]")
        .append("[/N]");

        short[] array = this.attributes;
        byte finalType = 0;
        // Only the first 12 attributes are listed, and only positive ones. A non-null array needs
        // at least 12 entries.
        while (array != null && finalType < 12) {
            if (array[finalType] > 0) {
                buffer.append(GameData.attrNames[finalType]).append("+").append(array[finalType]).append(" ");
            }
            ++finalType;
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
    	short s = getPacked(-268435456);
        short packed = getPacked(267386880);// 获得id
        
        switch (s) {
	        case 0:
	            return GameData.goodsTypeNames[packed][1];
	        case 1:
	            return GameData.equipTypeNames[packed][1];
        }
        return "type error";
    }
}
